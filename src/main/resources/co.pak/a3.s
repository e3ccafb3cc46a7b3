k 3
