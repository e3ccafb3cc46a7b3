k 2
